package com.pelbedor.scope.coverage.instrumentation;

import java.security.ProtectionDomain;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.agent.builder.ResettableClassFileTransformer;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

/**
 * Builds the agent builder that hands each application class, as it loads, to JaCoCo for its
 * probes. The builder only selects the classes: its transformation is the identity and its output
 * is dropped.
 */
public enum CoverageAgentBuilderCreator {
    INSTANCE;

    public AgentBuilder create() {
        // NotInstrumentCoverageTypeMatcher scans the sources when it loads. Reached only once a class
        // loads after installation, it keeps premain free of the scan while coverage is off.
        ElementMatcher<TypeDescription> notInstrument = new ElementMatcher<TypeDescription>() {
            @Override
            public boolean matches(TypeDescription target) {
                return NotInstrumentCoverageTypeMatcher.INSTANCE.matches(target);
            }
        };
        return new AgentBuilder.Default()
                .with(AgentBuilder.InitializationStrategy.NoOp.INSTANCE)
                .ignore(notInstrument)
                .type(ElementMatchers.any())
                .transform((builder, typeDescription, classLoader, module, protectionDomain) -> builder)
                .with((AgentBuilder.TransformerDecorator) CoverageClassFileTransformer::new);
    }

    /**
     * Instruments a class only on its first definition: JaCoCo adds members, which a redefinition
     * may not do.
     */
    private static class CoverageClassFileTransformer extends ResettableClassFileTransformer.WithDelegation {

        CoverageClassFileTransformer(ResettableClassFileTransformer classFileTransformer) {
            super(classFileTransformer);
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            try {
                // Redefined or retransformed classes are left unchanged.
                if (classBeingRedefined != null) {
                    return null;
                }
                // The delegate gives null for an ignored class.
                if (classFileTransformer.transform(loader, className, classBeingRedefined, protectionDomain, classfileBuffer) == null) {
                    return null;
                }
                return CoverageRuntime.INSTANCE.instrument(className, classfileBuffer);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
