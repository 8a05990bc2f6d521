package com.pelbedor.scope.utils.metadata.model;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.Collections;
import java.util.List;

/**
 * Working-directory diff against HEAD, sent in the metadata under "diff".
 */
public class GitDiffData {
    /**
     * Shared instance with null header fields. Its file list is immutable, so nothing can be added
     * to it.
     */
    public static final GitDiffData EMPTY = new GitDiffData(null, null, null, Collections.<GitDiffFile>emptyList());

    private final String type;
    private final String version;
    private final String uuid;
    private final List<GitDiffFile> files;

    public GitDiffData(String type, String version, String uuid, List<GitDiffFile> files) {
        this.type = type;
        this.version = version;
        this.uuid = uuid;
        // The list is stored as given, so later changes the caller makes to it show through here.
        this.files = files;
    }

    @JsonGetter("type")
    public String getType() {
        return type;
    }

    @JsonGetter("version")
    public String getVersion() {
        return version;
    }

    @JsonGetter("uuid")
    public String getUuid() {
        return uuid;
    }

    @JsonGetter("files")
    public List<GitDiffFile> getFiles() {
        return files;
    }

    @Override
    public String toString() {
        return "GitDiffData{type=" + type + ", version=" + version + ", uuid=" + uuid + ", files=" + files + '}';
    }
}
