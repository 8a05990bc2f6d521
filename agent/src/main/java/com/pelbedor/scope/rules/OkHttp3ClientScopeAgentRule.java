/*
 * Adds tracing to every OkHttp client that is created. The rule matches the class
 * okhttp3.OkHttpClient, but only in class loaders that can see that class. It attaches enter
 * advice to each of the class's constructors, and that advice puts the shared interceptor into the
 * Builder argument before the constructor body runs. Any failure in the advice is logged and
 * swallowed, so building the client is never interrupted.
 */
package com.pelbedor.scope.rules;

import com.pelbedor.scope.agent.ScopeClassLoaderMatcher;
import com.pelbedor.scope.logger.ScopeLogger;
import com.pelbedor.scope.logger.ScopeLoggerResolver;

import java.util.HashMap;
import java.util.Map;

import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

import okhttp3.OkHttpClient;

public class OkHttp3ClientScopeAgentRule extends AbstractScopeAgentRule {
    public static final ScopeLogger LOGGER = ScopeLoggerResolver.INSTANCE.get();

    @Override
    protected ElementMatcher<? super TypeDescription> typeMatcher() {
        // The match is on the exact class name only, so subclasses of OkHttpClient are not matched
        // by this type matcher.
        return ElementMatchers.named("okhttp3.OkHttpClient");
    }

    @Override
    protected ElementMatcher<ClassLoader> classLoaderMatcher() {
        return ScopeClassLoaderMatcher.hasClassesNamed("okhttp3.OkHttpClient");
    }

    @Override
    protected Map<? extends ElementMatcher<? super MethodDescription>, String> transformers() {
        Map<ElementMatcher<? super MethodDescription>, String> transformers = new HashMap<ElementMatcher<? super MethodDescription>, String>();
        // The advice is referred to by binary name, with "$" for the nested class, and
        // isConstructor() selects every constructor of the matched type.
        transformers.put(ElementMatchers.isConstructor(), OkHttp3ClientScopeAgentRule.class.getName() + "$OkHttp3ClientBuildAdvice");
        return transformers;
    }

    public static class OkHttp3ClientBuildAdvice {

        // The constructor taking a Builder gets the tracing interceptor added to it
        @Advice.OnMethodEnter
        public static void enter(@Advice.AllArguments Object[] args) {
            // A constructor with no arguments has no Builder to change, so it is left alone.
            if (args.length == 0)
                return;
            try {
                // If the first argument is not a Builder, this cast throws and the catch below
                // logs the error.
                OkHttpClient.Builder builder = (OkHttpClient.Builder) args[0];
                // client.newBuilder() copies the interceptor of the client it comes from.
                if (!builder.interceptors().contains(OkHttp3ClientScopeAgentRuleInterceptor.SCOPE_OKHTTP_INTERCEPTOR)) {
                    builder.addInterceptor(OkHttp3ClientScopeAgentRuleInterceptor.SCOPE_OKHTTP_INTERCEPTOR);
                }
            } catch (Throwable throwable) {
                // The throwable is logged and not rethrown, so the constructor goes on as if no
                // advice had run.
                LOGGER.error("Could not add interceptor to OkHttpClient.Builder. Exception: " + throwable);
            }
        }
    }
}
