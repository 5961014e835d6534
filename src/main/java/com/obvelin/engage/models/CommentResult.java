package com.obvelin.engage.models;

import java.util.List;

/**
 * Reply of the comments request: {"result": {"Comments": [...]}}.
 */
public class CommentResult {
    public Result result;

    public static class Result {
        public List<Comment> Comments;
    }
}
