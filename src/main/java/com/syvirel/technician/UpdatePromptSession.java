package com.syvirel.technician;

/**
 * The update prompt's state for the activity, kept through the view-model provider: the version
 * the user put off with Later (0 while none; version codes start at 1).
 */
public final class UpdatePromptSession {
    /**
     * 0 equals no real version code, so it never matches a release.
     */
    public int dismissedVersion;
}
