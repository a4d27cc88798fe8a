// Stand-in for the Facebook SDK's Sharer: only its result type.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String m_post_id;

        public Result(String postId) {
            m_post_id = postId;
        }

        @Override
        public String toString() {
            return "post " + m_post_id;
        }
    }
}
