/*
 * Collects Git metadata for the code the process runs from. When the class loads, it searches
 * upward from SystemProps.USER_DIR for a .git entry and opens that repository with JGit. It then
 * stores the checkout root, origin URL, branch, HEAD commit and a per-file diff of the work tree
 * against HEAD in one read-only map. The getters only read that map, so their values reflect the
 * state at load time, and every one is null when no .git entry was found.
 */
package com.pelbedor.scope.utils;

import com.pelbedor.scope.utils.metadata.model.GitDiffData;
import com.pelbedor.scope.utils.metadata.model.GitDiffFile;
import com.pelbedor.scope.utils.metadata.model.GitDiffStatus;
import com.pelbedor.scope.utils.props.SystemProps;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.util.io.DisabledOutputStream;

public enum GitUtils {
    INSTANCE;

    /**
     * Keys of the shared info map, one per getter.
     */
    protected static final String SOURCE_CODE_PATH = "sourceCodePath";
    protected static final String REPOSITORY = "repository";
    protected static final String COMMIT = "commit";
    protected static final String BRANCH = "branch";
    protected static final String DIFF = "diff";

    private static final String GIT_FOLDER_NAME = ".git";
    /**
     * Built once during enum class initialization. A failure while opening or reading the
     * repository is rethrown as RuntimeException, which makes initialization fail, so the first
     * use of GitUtils then throws.
     */
    private static final Map<String, Object> GIT_INFO_MAP = populateGitInfoMap(SystemProps.USER_DIR, GIT_FOLDER_NAME);

    public String getSourceRootPath() {
        return (String) GIT_INFO_MAP.get(SOURCE_CODE_PATH);
    }

    public String getRepository() {
        return (String) GIT_INFO_MAP.get(REPOSITORY);
    }

    public String getCommit() {
        return (String) GIT_INFO_MAP.get(COMMIT);
    }

    public String getBranch() {
        return (String) GIT_INFO_MAP.get(BRANCH);
    }

    public GitDiffData getDiff() {
        return (GitDiffData) GIT_INFO_MAP.get(DIFF);
    }

    protected static Map<String, Object> populateGitInfoMap(String userDirPath, String filenameToSearch) {
        File gitFolder = FileUtils.searchBackwardsByFilename(userDirPath, filenameToSearch);

        if (gitFolder == null) {
            System.err.println("Could not locate " + filenameToSearch + " starting from " + "user.dir" + ": " + userDirPath);
            // A missing repository is not treated as an error: the empty read-only map makes each
            // getter return null.
            return Collections.unmodifiableMap(new HashMap<String, Object>());
        }

        Map<String, Object> gitInfoMap = new HashMap<>();
        // Closing git also closes the repository it opened.
        try (Git git = Git.open(gitFolder)) {
            Repository repository = git.getRepository();
            // The parent of the found .git folder is the source root, e.g. /work/app/.git gives
            // /work/app.
            String sourceRootPath = Paths.get(gitFolder.getParent()).toAbsolutePath().toString();
            // Null when there is no origin remote or it has no url entry.
            String repositoryUrl = repository.getConfig().getString("remote", "origin", "url");
            String branch = repository.getBranch();
            ObjectId head = repository.resolve(Constants.HEAD);
            // HEAD resolves to null in a repository with no commits yet, which leaves the commit
            // null.
            String commit = head != null ? head.name() : null;
            // Diff failures are absorbed inside and return GitDiffData.EMPTY, so only repository
            // and config errors reach the catch below.
            GitDiffData diffData = getGitDiffWorkingDir(repository);

            gitInfoMap.put(SOURCE_CODE_PATH, sourceRootPath);
            gitInfoMap.put(REPOSITORY, repositoryUrl);
            gitInfoMap.put(COMMIT, commit);
            gitInfoMap.put(BRANCH, branch);
            gitInfoMap.put(DIFF, diffData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return Collections.unmodifiableMap(gitInfoMap);
    }

    private static GitDiffData getGitDiffWorkingDir(Repository repository) {
        // Compares HEAD's committed tree directly with the files on disk, bypassing the index.
        // Rename detection lets a moved file appear as one entry with differing old and new paths.
        try (DiffFormatter df = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
            df.setRepository(repository);
            df.setDiffComparator(RawTextComparator.DEFAULT);
            df.setDetectRenames(true);

            AbstractTreeIterator commitTreeIterator = prepareTreeParser(repository, Constants.HEAD);
            FileTreeIterator workTreeIterator = new FileTreeIterator(repository);
            List<DiffEntry> diffEntries = df.scan(commitTreeIterator, workTreeIterator);

            List<GitDiffFile> gitDiffFiles = new ArrayList<>();
            for (DiffEntry diffEntry : diffEntries) {
                int linesAdded = 0;
                int linesDeleted = 0;
                // Each Edit spans old lines [beginA, endA) and new lines [beginB, endB). For
                // example, beginA 3, endA 5, beginB 3, endB 6 adds 2 to linesDeleted and 3 to
                // linesAdded.
                for (Edit edit : df.toFileHeader(diffEntry).toEditList()) {
                    linesDeleted += edit.getEndA() - edit.getBeginA();
                    linesAdded += edit.getEndB() - edit.getBeginB();
                }
                GitDiffFile diffFile = new GitDiffFile(
                        diffEntry.getNewPath(),
                        linesAdded,
                        linesDeleted,
                        GitDiffStatus.parseFrom(diffEntry.getChangeType()),
                        diffEntry.getOldPath());
                gitDiffFiles.add(diffFile);
            }

            // Each call creates a fresh random UUID; the two leading strings are fixed and passed
            // as they stand.
            return new GitDiffData("com.pelbedor.ugdsf", "0.1.0",
                    UUID.randomUUID().toString(), Collections.unmodifiableList(gitDiffFiles));
        } catch (Exception e) {
            // Any failure while diffing degrades to GitDiffData.EMPTY, so the rest of the metadata
            // is still collected.
            return GitDiffData.EMPTY;
        }
    }

    private static AbstractTreeIterator prepareTreeParser(Repository repository, String ref) throws Exception {
        Ref head = repository.findRef(ref);
        // A missing ref, or one with no object (a branch before its first commit), falls back to
        // an empty tree, so the work-tree files diff as additions.
        if (head != null && head.getObjectId() != null) {
            try (RevWalk walk = new RevWalk(repository)) {
                RevCommit commit = walk.parseCommit(head.getObjectId());
                RevTree tree = walk.parseTree(commit.getTree().getId());
                CanonicalTreeParser oldTreeParser = new CanonicalTreeParser();
                // reset loads the tree's entries into the parser, so the reader can be closed
                // before the parser is used.
                try (ObjectReader oldReader = repository.newObjectReader()) {
                    oldTreeParser.reset(oldReader, tree.getId());
                }
                return oldTreeParser;
            }
        } else {
            return new EmptyTreeIterator();
        }
    }

    /**
     * Strips "/refs/heads/" or else "/refs/", e.g. /refs/heads/main becomes main and /refs/tags/x
     * becomes tags/x. replace removes every occurrence, not just the prefix. Names without the
     * leading slash, and null or empty input, come back unchanged.
     */
    public String removeRefs(String branch) {
        if (StringUtils.isEmpty(branch)) {
            return branch;
        }

        String headsRefsPrefix = "/refs/heads/";
        String refsPrefix = "/refs/";

        return branch.startsWith(headsRefsPrefix) ? branch.replace(headsRefsPrefix, "") :
                branch.startsWith(refsPrefix) ? branch.replace(refsPrefix, "") : branch;
    }
}
