// Stand-in for the Facebook SDK's ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final Uri m_content_url;

    private ShareLinkContent(Uri contentUrl) {
        m_content_url = contentUrl;
    }

    public Uri getContentUrl() {
        return m_content_url;
    }

    public static class Builder {
        private Uri m_content_url;

        public Builder setContentUrl(Uri contentUrl) {
            m_content_url = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(m_content_url);
        }
    }
}
