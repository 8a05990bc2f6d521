package com.pelbedor.scope.utils.metadata.model;

import com.fasterxml.jackson.annotation.JsonGetter;

/**
 * Lines added and removed in one changed file.
 */
public class GitDiffFile {
    private final String path;
    private final int added;
    private final int removed;
    private final GitDiffStatus status;
    private final String previousPath;

    /**
     * All fields are final and set only here, so an instance never changes after construction.
     */
    public GitDiffFile(String path, int added, int removed, GitDiffStatus status, String previousPath) {
        this.path = path;
        this.added = added;
        this.removed = removed;
        this.status = status;
        this.previousPath = previousPath;
    }

    @JsonGetter("path")
    public String getPath() {
        return path;
    }

    @JsonGetter("added")
    public int getAdded() {
        return added;
    }

    @JsonGetter("removed")
    public int getRemoved() {
        return removed;
    }

    /**
     * Jackson writes the enum by its name, e.g. "RENAMED".
     */
    @JsonGetter("status")
    public GitDiffStatus getStatus() {
        return status;
    }

    /**
     * The JSON key is snake_case, unlike the Java name. Keep the key as it is when renaming the
     * field.
     */
    @JsonGetter("previous_path")
    public String getPreviousPath() {
        return previousPath;
    }

    @Override
    public String toString() {
        return "GitDiffFile{path=" + path + ", added=" + added + ", removed=" + removed + ", status=" + status
                + ", previousPath=" + previousPath + '}';
    }
}
