package com.pelbedor.scope.utils.metadata.model;

import org.eclipse.jgit.diff.DiffEntry;

/**
 * Change type of a diff file, named after JGit's DiffEntry.ChangeType.
 */
public enum GitDiffStatus {
    ADDED, MODIFIED, DELETED, RENAMED, COPIED;

    public static GitDiffStatus parseFrom(DiffEntry.ChangeType changeType) {
        // A null changeType throws NullPointerException from the switch.
        switch (changeType) {
            case ADD:
                return ADDED;
            case DELETE:
                return DELETED;
            case RENAME:
                return RENAMED;
            case COPY:
                return COPIED;
            // MODIFY and any other type end here, so a non-null input never gives null.
            default:
                return MODIFIED;
        }
    }
}
