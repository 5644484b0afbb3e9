package com.facebook.share;

/** Stand-in for Facebook's Sharer: only its Result, which carries the post id. */
public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
