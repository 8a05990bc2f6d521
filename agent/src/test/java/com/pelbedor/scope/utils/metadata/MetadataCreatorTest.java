/*
 * Checks that createMetadata takes repository, commit, branch and source root from the local git
 * checkout when no environment variable names them. It also checks that SCOPE_BRANCH overrides the
 * branch, with "/refs/heads/feature" reduced to "feature".
 */
package com.pelbedor.scope.utils.metadata;

import com.pelbedor.scope.settings.ScopeSettings;
import com.pelbedor.scope.utils.GitUtils;
import org.junit.Test;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.Assume.assumeTrue;

public class MetadataCreatorTest {

    @Test
    public void repository_commit_branch_and_source_root_come_from_git_unless_the_environment_names_them() {
        // The build runs inside the project's git checkout, outside any CI the code knows of.
        assumeTrue(System.getenv("SCOPE_COMMIT_SHA") == null && System.getenv("GIT_COMMIT") == null
                && System.getenv("CIRCLE_SHA1") == null && System.getenv("SCOPE_SOURCE_ROOT") == null
                && System.getenv("WORKSPACE") == null && System.getenv("CIRCLE_WORKING_DIRECTORY") == null);

        final Map<String, Object> metadata = MetadataCreator.INSTANCE.createMetadata(
                new ScopeSettings(Collections.<String, Object>emptyMap()));

        // 40 lowercase hex characters, the length of a full SHA-1 commit hash.
        assertThat((String) metadata.get("commit")).matches("[0-9a-f]{40}");
        // The source root is the checkout's top directory, the one holding .git.
        assertThat(new File((String) metadata.get("source.root"), ".git")).exists();
        // Compared with GitUtils' own answer, not with a fixed branch name.
        assertThat(metadata.get("branch")).isEqualTo(GitUtils.INSTANCE.getBranch());
        assertThat(metadata.get("repository")).isNotNull();
        // Only the keys are checked, because their values vary between machines.
        assertThat(metadata).containsKeys("agent.id", "agent.type", "java.version", "ci.in_ci", "diff");

        final Map<String, Object> withBranch = MetadataCreator.INSTANCE.createMetadata(
                new ScopeSettings(Collections.<String, Object>singletonMap("SCOPE_BRANCH", "/refs/heads/feature")));
        assertThat(withBranch.get("branch")).isEqualTo("feature");
    }
}
