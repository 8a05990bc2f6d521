/*
 * Tests CoverageTypePredicate.filter, which returns true for a type that coverage skips. Each
 * check pairs a CoveragePackageContainer holding the listed packages with the resolved source code
 * utilities. A listed package covers its subpackages by whole name segments, not by text prefix,
 * and class names match regardless of case. The agent's own classes and packages annotated
 * NotInstrument are skipped even when listed. With no packages listed, a class with no source file
 * found is skipped.
 */
package com.pelbedor.scope.coverage.instrumentation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.pelbedor.scope.annotations.NotInstrument;
import com.pelbedor.scope.utils.sourcecode.SourceCodeUtilsResolver;

import java.util.Arrays;
import java.util.Collections;

import net.bytebuddy.description.annotation.AnnotationDescription;
import net.bytebuddy.description.annotation.AnnotationList;
import net.bytebuddy.description.type.PackageDescription;
import net.bytebuddy.description.type.TypeDescription;

import org.junit.Test;

public class CoverageTypePredicateTest {

  /**
   * True means the type is skipped, hence the helper's name.
   */
  private static boolean skips(CoveragePackageContainer container, TypeDescription type) {
    return new CoverageTypePredicate(SourceCodeUtilsResolver.INSTANCE.get(), container).filter(type);
  }

  private static CoveragePackageContainer packages(String... packages) {
    return new CoveragePackageContainer(Arrays.asList(packages));
  }

  @Test
  public void aPackageCoversItsSubpackagesButNotPackagesSharingItsPrefix() {
    final TypeDescription junitTest = TypeDescription.ForLoadedType.of(Test.class);

    assertThat(skips(packages("org.junit"), junitTest)).isFalse();
    assertThat(skips(packages("org"), junitTest)).isFalse();
    // "org.jun" is a text prefix of "org.junit" but not a whole segment, so the JUnit type is
    // skipped.
    assertThat(skips(packages("org.jun"), junitTest)).isTrue();
  }

  @Test
  public void classNamesAreMatchedWhateverTheirCase() {
    // contains takes a class name: "com.Acme.Foo" matches the package "com.acme" despite the
    // capital A.
    assertThat(packages("com.acme").contains("com.Acme.Foo")).isTrue();
  }

  @Test
  public void theAgentsOwnClassesAreNeverCovered() {
    // Skipped even though its package is listed.
    assertThat(skips(packages("com.pelbedor"), TypeDescription.ForLoadedType.of(CoverageRuntime.class))).isTrue();
  }

  @Test
  public void aPackageMarkedNotInstrumentIsNotCovered() {
    // Only getName and getPackage are stubbed on the type, so the annotation can be seen only
    // through the package description.
    final PackageDescription generated = mock(PackageDescription.class);
    when(generated.getDeclaredAnnotations())
        .thenReturn(new AnnotationList.Explicit(AnnotationDescription.Builder.ofType(NotInstrument.class).build()));
    final TypeDescription type = mock(TypeDescription.class);
    when(type.getName()).thenReturn("com.acme.proto.Hello");
    when(type.getPackage()).thenReturn(generated);

    // "com.acme" is listed, yet the package annotation alone makes the type skipped.
    assertThat(skips(packages("com.acme"), type)).isTrue();
  }

  @Test
  public void withoutPackagesOnlyClassesWithASourceFileAreCovered() {
    // JUnit's sources are not under the working directory.
    assertThat(skips(new CoveragePackageContainer(Collections.<String>emptyList()), TypeDescription.ForLoadedType.of(Test.class)))
        .isTrue();
  }
}
