package com.tormevex.comment;

/**
 * Opens the item a comment belongs to; registered with CommentDataMan per comment source.
 */
public interface CommentHandler {
    void handleClick(Comment comment);

    /**
     * This opens the item from its source and target id alone.
     */
    void handleClick(String source, Long targetId);
}
