// Stand-in for Facebook's sharing SDK (a sign-in service with its own server): only what the
// report activities call; it never touches the network.
package com.facebook.share.model;

/**
 * Stand-in: the hashtag attached to a post.
 */
public class ShareHashtag {
    private final String hashtag;

    /**
     * Copies the hashtag as given; the SDK's ShareHashtag is also Parcelable.
     */
    private ShareHashtag(Builder builder) {
        hashtag = builder.hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(this);
        }
    }
}
