/*
 * Resolves the tracing settings (API key and endpoint, service, repository, commit, source root
 * and CI build details) from environment variables once, when the class is initialized, and
 * exposes them as constants. Each resolver tries its variables in a fixed order and takes the
 * first one that is neither null nor empty, ending in a fixed fallback. The nested CIProps detects
 * the CI provider in its static block, and the outer CI fields copy its results.
 */
package com.pelbedor.scope.tracing.utils.props;

import com.pelbedor.scope.tracing.utils.GitUtils;

import org.apache.commons.lang3.StringUtils;

public class EnvironmentProps {

    // Scope
    public static final String API_KEY = System.getenv("SCOPE_APIKEY");
    public static final String API_ENDPOINT = System.getenv("SCOPE_API_ENDPOINT");
    /**
     * Static fields initialize in textual order, so each resolver runs exactly once at class load;
     * later reads never re-query the environment.
     */
    public static final String SERVICE = getService();
    /**
     * Preference order: SCOPE_REPOSITORY, then GIT_URL, then CIRCLE_REPOSITORY_URL, else
     * "unknown"; an empty variable counts as unset.
     */
    public static final String REPOSITORY = getRepository();
    public static final String COMMIT = getCommit();
    /**
     * Unlike the other resolvers, this never returns a fixed string: the last fallback is
     * SystemProps.USER_DIR.
     */
    public static final String SOURCE_ROOT = getSourceRoot();
    /**
     * The first read of a CIProps field here triggers CIProps' static initializer.
     */
    public static final boolean CI_IS_CI = CIProps.CI_IS_CI;
    public static final String CI_PROVIDER = CIProps.CI_PROVIDER;
    public static final String CI_BUILD_ID = CIProps.CI_BUILD_ID;
    public static final String CI_BUILD_NUMBER = CIProps.CI_BUILD_NUMBER;
    public static final String CI_BUILD_URL = CIProps.CI_BUILD_URL;

    private static String getService() {
        // Service
        if (StringUtils.isNotEmpty(System.getenv("SCOPE_SERVICE"))) {
            return System.getenv("SCOPE_SERVICE");
        } else {
            // For example, if SCOPE_SERVICE is unset or "", SERVICE becomes "default".
            return "default";
        }
    }

    private static String getRepository() {
        // Repository
        if (StringUtils.isNotEmpty(System.getenv("SCOPE_REPOSITORY"))) {
            return System.getenv("SCOPE_REPOSITORY");
        } else if (StringUtils.isNotEmpty(System.getenv("GIT_URL"))) {
            return System.getenv("GIT_URL");
        } else if (StringUtils.isNotEmpty(System.getenv("CIRCLE_REPOSITORY_URL"))) {
            return System.getenv("CIRCLE_REPOSITORY_URL");
        } else {
            return "unknown";
        }
    }

    private static String getCommit() {
        // Commit
        if (StringUtils.isNotEmpty(System.getenv("SCOPE_COMMIT_SHA"))) {
            return System.getenv("SCOPE_COMMIT_SHA");
        } else if (StringUtils.isNotEmpty(System.getenv("GIT_COMMIT"))) {
            return System.getenv("GIT_COMMIT");
        } else if (StringUtils.isNotEmpty(System.getenv("CIRCLE_SHA1"))) {
            return System.getenv("CIRCLE_SHA1");
        } else {
            return "unknown";
        }
    }

    private static String getSourceRoot() {
        // SourceRoot
        if (StringUtils.isNotEmpty(System.getenv("SCOPE_SOURCE_ROOT"))) {
            return System.getenv("SCOPE_SOURCE_ROOT");
        } else if (StringUtils.isNotEmpty(System.getenv("WORKSPACE"))) {
            return System.getenv("WORKSPACE");
        } else if (StringUtils.isNotEmpty(System.getenv("CIRCLE_WORKING_DIRECTORY"))) {
            return System.getenv("CIRCLE_WORKING_DIRECTORY");
        } else if (StringUtils.isNotEmpty(GitUtils.INSTANCE.getSourceRootPath())) {
            return GitUtils.INSTANCE.getSourceRootPath();
        } else {
            return SystemProps.USER_DIR;
        }
    }

    /**
     * Sets all five fields together in one static block, so a maintainer adding a provider must
     * assign every field in the new branch.
     */
    private static class CIProps {
        static boolean CI_IS_CI;
        static String CI_PROVIDER;
        static String CI_BUILD_ID;
        static String CI_BUILD_NUMBER;
        static String CI_BUILD_URL;

        static {
            // Branches are checked in order and the first match wins, so if both TRAVIS and
            // CIRCLECI are set the provider is Travis.
            if (StringUtils.isNotEmpty(System.getenv("TRAVIS"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "Travis";
                CI_BUILD_ID = System.getenv("TRAVIS_BUILD_ID");
                CI_BUILD_NUMBER = System.getenv("TRAVIS_BUILD_NUMBER");
                // TRAVIS_REPO_SLUG and TRAVIS_BUILD_ID are inserted by String.format; if either is
                // unset, the text "null" appears in the URL.
                CI_BUILD_URL = String.format("https://travis-ci.com/%s/builds/%s", System.getenv("TRAVIS_REPO_SLUG"), System.getenv("TRAVIS_BUILD_ID"));
            } else if (StringUtils.isNotEmpty(System.getenv("CIRCLECI"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "CircleCI";
                // CircleCI supplies only a build number here, so the ID stays null.
                CI_BUILD_ID = null;
                CI_BUILD_NUMBER = System.getenv("CIRCLE_BUILD_NUM");
                CI_BUILD_URL = System.getenv("CIRCLE_BUILD_URL");
            } else if (StringUtils.isNotEmpty(System.getenv("JENKINS_URL"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "Jenkins";
                CI_BUILD_ID = System.getenv("BUILD_ID");
                CI_BUILD_NUMBER = System.getenv("BUILD_NUMBER");
                CI_BUILD_URL = System.getenv("BUILD_URL");
            } else if (StringUtils.isNotEmpty(System.getenv("GITLAB_CI"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "GitLab";
                CI_BUILD_ID = System.getenv("CI_JOB_ID");
                // GitLab supplies only a job ID and URL, so the number stays null.
                CI_BUILD_NUMBER = null;
                CI_BUILD_URL = System.getenv("CI_JOB_URL");
            } else {
                CI_IS_CI = false;
                CI_PROVIDER = null;
                CI_BUILD_ID = null;
                CI_BUILD_NUMBER = null;
                CI_BUILD_URL = null;
            }
        }
    }
}
