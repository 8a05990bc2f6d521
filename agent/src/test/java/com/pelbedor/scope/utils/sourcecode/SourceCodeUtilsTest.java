/*
 * Checks that SourceCodeUtils.populateMap scans a directory for files with the given extension and
 * maps each class's full name to a SourceCode. Each SourceCode holds the source path, the matching
 * class file and the source type. The probe class below sets a system property in its static
 * initializer, so any load during the scan would show.
 */
package com.pelbedor.scope.utils.sourcecode;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SourceCodeUtilsTest {

  /**
   * JUnit creates a fresh folder for each test and deletes it afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The scan runs in premain, before coverage instrumentation exists: a class it loaded could not
   * be covered any more.
   */
  @Test
  public void scanFindsSourceAndClassFileWithoutLoadingTheClass() throws Exception {
    // The file sits under "src", yet the map key below has the full package, so the package is
    // read from the declaration in the file.
    File source = new File(tmp.newFolder("src"), "SourceCodeScanProbe.java");
    Files.write(source.toPath(), "package com.pelbedor.scope.utils.sourcecode;\n\nclass SourceCodeScanProbe {}\n"
        .getBytes(StandardCharsets.UTF_8));

    Map<String, SourceCode> sourceCodes = SourceCodeUtils.populateMap(tmp.getRoot().getPath(), new ExtensionContainer("java"));

    SourceCode sourceCode = sourceCodes.get("com.pelbedor.scope.utils.sourcecode.SourceCodeScanProbe");
    // A canonical path, so any symbolic links in the temporary directory are resolved.
    assertThat(sourceCode.getSourceFilePath()).isEqualTo(source.getCanonicalPath());
    // Only the file name is checked: the class file is the one compiled from the probe declared
    // below.
    assertThat(sourceCode.getClassFilePath()).endsWith("SourceCodeScanProbe.class");
    assertThat(sourceCode.getSourceCodeType()).isEqualTo(SourceCodeType.TEST);
    // Still null, so the probe's static initializer never ran.
    assertThat(System.getProperty(SourceCodeScanProbe.LOADED)).isNull();
  }
}

/** Marks its own initialisation. */
class SourceCodeScanProbe {
  /**
   * Set only by the static block below. The test reads it to see whether the class was
   * initialised.
   */
  static final String LOADED = "scope.sourcecode.probe.loaded";

  static {
    System.setProperty(LOADED, "true");
  }
}
