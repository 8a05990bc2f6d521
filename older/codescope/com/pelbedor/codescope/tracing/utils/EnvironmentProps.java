/*
 * Resolves service, repository, commit, source root and CI build details from environment
 * variables once, when the class initializes. Each value takes the first non-empty variable in a
 * fixed order, checking the SCOPE_ variable first, then falls back to a default. The CI fields are
 * copied from a nested holder whose static block picks a single CI provider.
 */
package com.pelbedor.codescope.tracing.utils;

import org.apache.commons.lang3.StringUtils;

public class EnvironmentProps {
    /**
     * These two are read as they are, with no fallback, so each is null when its variable is
     * unset.
     */
    public static final String API_KEY = System.getenv("SCOPE_APIKEY");
    public static final String API_ENDPOINT = System.getenv("SCOPE_API_ENDPOINT");
    public static final String SERVICE = getService();
    public static final String REPOSITORY = getRepository();
    public static final String COMMIT = getCommit();
    public static final String SOURCE_ROOT = getSourceRoot();
    /**
     * The first read here initializes CIProps, which runs its detection block once.
     */
    public static final boolean CI_IS_CI = CIProps.CI_IS_CI;
    public static final String CI_PROVIDER = CIProps.CI_PROVIDER;
    public static final String CI_BUILD_ID = CIProps.CI_BUILD_ID;
    public static final String CI_BUILD_NUMBER = CIProps.CI_BUILD_NUMBER;
    public static final String CI_BUILD_URL = CIProps.CI_BUILD_URL;

    private static String getService() {
        // StringUtils.isNotEmpty treats both unset (null) and empty as missing, so
        // SCOPE_SERVICE="" also yields "default". The variable is read twice: once to test it and
        // once to return it.
        if(StringUtils.isNotEmpty(System.getenv("SCOPE_SERVICE"))) return System.getenv("SCOPE_SERVICE");
        return "default";
    }

    private static String getRepository() {
        // The order is SCOPE_REPOSITORY, then GIT_URL, then CIRCLE_REPOSITORY_URL. For example,
        // with SCOPE_REPOSITORY empty and GIT_URL set, GIT_URL is returned.
        if(StringUtils.isNotEmpty(System.getenv("SCOPE_REPOSITORY"))) return System.getenv("SCOPE_REPOSITORY");
        else if(StringUtils.isNotEmpty(System.getenv("GIT_URL"))) return System.getenv("GIT_URL");
        else if(StringUtils.isNotEmpty(System.getenv("CIRCLE_REPOSITORY_URL"))) return System.getenv("CIRCLE_REPOSITORY_URL");
        return "unknown";
    }

    private static String getCommit() {
        // Same pattern: SCOPE_COMMIT_SHA, then GIT_COMMIT, then CIRCLE_SHA1, else "unknown".
        if(StringUtils.isNotEmpty(System.getenv("SCOPE_COMMIT_SHA"))) return System.getenv("SCOPE_COMMIT_SHA");
        else if(StringUtils.isNotEmpty(System.getenv("GIT_COMMIT"))) return System.getenv("GIT_COMMIT");
        else if(StringUtils.isNotEmpty(System.getenv("CIRCLE_SHA1"))) return System.getenv("CIRCLE_SHA1");
        return "unknown";
    }

    private static String getSourceRoot() {
        if(StringUtils.isNotEmpty(System.getenv("SCOPE_SOURCE_ROOT"))) return System.getenv("SCOPE_SOURCE_ROOT");
        else if(StringUtils.isNotEmpty(System.getenv("WORKSPACE"))) return System.getenv("WORKSPACE");
        else if(StringUtils.isNotEmpty(System.getenv("CIRCLE_WORKING_DIRECTORY"))) return System.getenv("CIRCLE_WORKING_DIRECTORY");
        // Unlike the other lookups, the last resort here is SystemProps.USER_DIR rather than a
        // fixed string.
        return SystemProps.USER_DIR;
    }

    /**
     * Holds the CI detection results; its fields are set only by the static block below.
     */
    private static class CIProps {
        static boolean CI_IS_CI;
        static String CI_PROVIDER;
        static String CI_BUILD_ID;
        static String CI_BUILD_NUMBER;
        static String CI_BUILD_URL;

        static {
            // Providers are tested in the order Travis, CircleCI, Jenkins, GitLab, and the first
            // non-empty marker wins. For example, a job with both TRAVIS and JENKINS_URL set
            // reports Travis.
            if(StringUtils.isNotEmpty(System.getenv("TRAVIS"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "Travis";
                CI_BUILD_ID = System.getenv("TRAVIS_BUILD_ID");
                CI_BUILD_NUMBER = System.getenv("TRAVIS_BUILD_NUMBER");
                // Built from two variables; an unset one appears in the URL as the word null,
                // because String.format prints null references that way.
                CI_BUILD_URL = String.format("https://travis-ci.com/%s/builds/%s", System.getenv("TRAVIS_REPO_SLUG"), System.getenv("TRAVIS_BUILD_ID"));
            } else if(StringUtils.isNotEmpty(System.getenv("CIRCLECI"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "CircleCI";
                // For CircleCI only the build number and URL are filled in.
                CI_BUILD_ID = null;
                CI_BUILD_NUMBER = System.getenv("CIRCLE_BUILD_NUM");
                CI_BUILD_URL = System.getenv("CIRCLE_BUILD_URL");
            } else if(StringUtils.isNotEmpty(System.getenv("JENKINS_URL"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "Jenkins";
                CI_BUILD_ID = System.getenv("BUILD_ID");
                CI_BUILD_NUMBER = System.getenv("BUILD_NUMBER");
                CI_BUILD_URL = System.getenv("BUILD_URL");
            } else if(StringUtils.isNotEmpty(System.getenv("GITLAB_CI"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "GitLab";
                CI_BUILD_ID = System.getenv("CI_JOB_ID");
                // For GitLab the job id and job URL are filled in, but there is no build number.
                CI_BUILD_NUMBER = null;
                CI_BUILD_URL = System.getenv("CI_JOB_URL");
            } else {
                // No marker was found: not in CI, and every detail stays null.
                CI_IS_CI = false;
                CI_PROVIDER = null;
                CI_BUILD_ID = null;
                CI_BUILD_NUMBER = null;
                CI_BUILD_URL = null;
            }
        }
    }
}
