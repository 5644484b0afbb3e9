package com.facebook.share;

/** Stand-in for Facebook's Sharer: only its Result. */
public interface Sharer {
    class Result {
        public Result(String postId) {
        }
    }
}
