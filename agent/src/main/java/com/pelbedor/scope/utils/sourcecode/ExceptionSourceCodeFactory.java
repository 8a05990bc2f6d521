/*
 * Chooses which throwable in a cause chain, and which of its stack frames, to report as an error's
 * source location. A frame counts as found when its link path is non-empty. The throwable itself
 * is tried first, then each cause in turn, and the result pairs the frame with the throwable that
 * produced it.
 */
package com.pelbedor.scope.utils.sourcecode;

import org.apache.commons.lang3.StringUtils;

public enum ExceptionSourceCodeFactory {
    INSTANCE;

    private final SourceCodeFrameFactory sourceCodeFrameFactory = SourceCodeFrameFactory.INSTANCE;

    public ExceptionSourceCodeFrame createFrame(Throwable originalThrowable) {
        SourceCodeFrame originalFrame = sourceCodeFrameFactory.createFrame(originalThrowable.getStackTrace());
        if (StringUtils.isNotEmpty(originalFrame.getLinkPath())) {
            return new ExceptionSourceCodeFrame(originalThrowable, originalFrame);
        } else {
            // Walk the cause chain until a frame with a source link is found.
            SourceCodeFrame currentFrame = originalFrame;
            Throwable currentThrowable = originalThrowable.getCause();
            // currentThrowable only moves past a cause whose frame has no link, so on exit it is
            // either null or the cause that produced currentFrame.
            while (StringUtils.isEmpty(currentFrame.getLinkPath()) && currentThrowable != null) {
                currentFrame = sourceCodeFrameFactory.createFrame(currentThrowable.getStackTrace());
                if (StringUtils.isEmpty(currentFrame.getLinkPath())) {
                    currentThrowable = currentThrowable.getCause();
                }
            }

            // When the chain runs out, the original throwable and its linkless frame are returned
            // rather than the last cause tried.
            boolean notFoundLinkPath = StringUtils.isEmpty(currentFrame.getLinkPath()) && currentThrowable == null;
            return new ExceptionSourceCodeFrame(notFoundLinkPath ? originalThrowable : currentThrowable,
                    notFoundLinkPath ? originalFrame : currentFrame);
        }
    }
}
