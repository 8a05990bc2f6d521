/*
 * Reads the agent's run context from environment variables once, at class load, and exposes it as
 * constants. Service, repository, commit and source root each try explicit SCOPE_ variables first,
 * then variables set by CI servers, then GitUtils, then a fixed fallback. CI details come from a
 * nested holder that picks the first CI provider it detects.
 */
package com.pelbedor.scope.utils.props;

import com.pelbedor.scope.utils.GitUtils;

import org.apache.commons.lang3.StringUtils;

public class EnvironmentProps {

    /**
     * These are read with no fallback, so each is null when its variable is unset.
     */
    public static final String API_KEY = System.getenv("SCOPE_APIKEY");
    public static final String API_ENDPOINT = System.getenv("SCOPE_API_ENDPOINT");
    public static final String SERVICE = getService();
    public static final String REPOSITORY = getRepository();
    public static final String COMMIT = getCommit();
    public static final String SOURCE_ROOT = getSourceRoot();
    /**
     * The first read of CIProps runs its static block, so the CI fields below are copied after it
     * has filled them in, and all five come from the same branch.
     */
    public static final boolean CI_IS_CI = CIProps.CI_IS_CI;
    public static final String CI_PROVIDER = CIProps.CI_PROVIDER;
    public static final String CI_BUILD_ID = CIProps.CI_BUILD_ID;
    public static final String CI_BUILD_NUMBER = CIProps.CI_BUILD_NUMBER;
    public static final String CI_BUILD_URL = CIProps.CI_BUILD_URL;

    /**
     * Its checks run in a fixed order, so when several providers' markers are set, only the first
     * match counts.
     */
    private static class CIProps {

        static boolean CI_IS_CI;
        static String CI_PROVIDER;
        static String CI_BUILD_ID;
        static String CI_BUILD_NUMBER;
        static String CI_BUILD_URL;

        static {
            // isNotEmpty treats an unset variable and an empty one alike as absent, here and in
            // every lookup below.
            if (StringUtils.isNotEmpty(System.getenv("TRAVIS"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "Travis";
                CI_BUILD_ID = System.getenv("TRAVIS_BUILD_ID");
                CI_BUILD_NUMBER = System.getenv("TRAVIS_BUILD_NUMBER");
                // String.format writes "null" for the slug or the build id when that variable is
                // unset.
                CI_BUILD_URL = String.format(
                        "https://travis-ci.com/%s/builds/%s",
                        System.getenv("TRAVIS_REPO_SLUG"),
                        System.getenv("TRAVIS_BUILD_ID")
                );
            } else if (StringUtils.isNotEmpty(System.getenv("CIRCLECI"))) {
                CI_IS_CI = true;
                CI_PROVIDER = "CircleCI";
                // This branch sets no build id and the GitLab branch sets no build number, so
                // consumers must accept null for either.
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
                CI_BUILD_NUMBER = null;
                CI_BUILD_URL = System.getenv("CI_JOB_URL");
            } else {
                // Outside a detected CI, every string field is null and CI_IS_CI is false.
                CI_IS_CI = false;
                CI_PROVIDER = null;
                CI_BUILD_ID = null;
                CI_BUILD_NUMBER = null;
                CI_BUILD_URL = null;
            }
        }
    }

    /**
     * For example, an unset or empty SCOPE_SERVICE yields "default".
     */
    private static String getService() {
        if (StringUtils.isNotEmpty(System.getenv("SCOPE_SERVICE"))) {
            return System.getenv("SCOPE_SERVICE");
        }
        return "default";
    }

    /**
     * The first non-empty value wins: SCOPE_REPOSITORY, then GIT_URL, then CIRCLE_REPOSITORY_URL,
     * then GitUtils, and otherwise "unknown".
     */
    private static String getRepository() {
        if (StringUtils.isNotEmpty(System.getenv("SCOPE_REPOSITORY"))) {
            return System.getenv("SCOPE_REPOSITORY");
        }
        if (StringUtils.isNotEmpty(System.getenv("GIT_URL"))) {
            return System.getenv("GIT_URL");
        }
        if (StringUtils.isNotEmpty(System.getenv("CIRCLE_REPOSITORY_URL"))) {
            return System.getenv("CIRCLE_REPOSITORY_URL");
        }
        if (StringUtils.isNotEmpty(GitUtils.INSTANCE.getRepository())) {
            return GitUtils.INSTANCE.getRepository();
        }
        return "unknown";
    }

    /**
     * This follows the same precedence as getRepository: SCOPE_COMMIT_SHA, GIT_COMMIT,
     * CIRCLE_SHA1, GitUtils, then "unknown".
     */
    private static String getCommit() {
        if (StringUtils.isNotEmpty(System.getenv("SCOPE_COMMIT_SHA"))) {
            return System.getenv("SCOPE_COMMIT_SHA");
        }
        if (StringUtils.isNotEmpty(System.getenv("GIT_COMMIT"))) {
            return System.getenv("GIT_COMMIT");
        }
        if (StringUtils.isNotEmpty(System.getenv("CIRCLE_SHA1"))) {
            return System.getenv("CIRCLE_SHA1");
        }
        if (StringUtils.isNotEmpty(GitUtils.INSTANCE.getCommit())) {
            return GitUtils.INSTANCE.getCommit();
        }
        return "unknown";
    }

    /**
     * After SCOPE_SOURCE_ROOT, WORKSPACE, CIRCLE_WORKING_DIRECTORY and GitUtils, this falls back
     * to SystemProps.USER_DIR rather than a literal.
     */
    private static String getSourceRoot() {
        if (StringUtils.isNotEmpty(System.getenv("SCOPE_SOURCE_ROOT"))) {
            return System.getenv("SCOPE_SOURCE_ROOT");
        }
        if (StringUtils.isNotEmpty(System.getenv("WORKSPACE"))) {
            return System.getenv("WORKSPACE");
        }
        if (StringUtils.isNotEmpty(System.getenv("CIRCLE_WORKING_DIRECTORY"))) {
            return System.getenv("CIRCLE_WORKING_DIRECTORY");
        }
        if (StringUtils.isNotEmpty(GitUtils.INSTANCE.getSourceRootPath())) {
            return GitUtils.INSTANCE.getSourceRootPath();
        }
        return SystemProps.USER_DIR;
    }
}
