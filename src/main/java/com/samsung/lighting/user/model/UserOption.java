/*
 * Describes one option offered to a user: a title, a subtitle, positive and negative labels, an
 * enabled flag, a free-form tag and a success/failure listener. Instances come only from the
 * nested Builder, which starts from the same defaults: empty strings, "Yes" as the positive label,
 * and enabled. Its build call copies each builder field into a new option. After building, the
 * option's setters can still change every field except nothing stops the change being seen by
 * whoever holds the option.
 */
package com.samsung.lighting.user.model;

import android.support.annotation.NonNull;

/**
 * Options presented to users
 */

public class UserOption {
    /**
     * These initial values are always replaced, because the private constructor, the only
     * constructor, overwrites every field from the builder.
     */
    @NonNull
    private String title = "";
    @NonNull
    private String subtitle = "";
    @NonNull
    private String positiveLabel = "Yes";
    @NonNull
    private String negativeLabel = "";
    private boolean enabled = true;
    private Object tag;
    private Listener listener;

    /**
     * Copies field by field, so later builder calls don't change an option already built; the tag
     * and listener are the same object references the builder held.
     */
    private UserOption(Builder builder) {
        this.subtitle = builder.subtitle;
        this.title = builder.title;
        this.positiveLabel = builder.positiveLabel;
        this.negativeLabel = builder.negativeLabel;
        this.enabled = builder.enabled;
        this.tag = builder.tag;
        this.listener = builder.listener;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @NonNull
    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(@NonNull String subtitle) {
        this.subtitle = subtitle;
    }

    @NonNull
    public String getPositiveLabel() {
        return positiveLabel;
    }

    public void setPositiveLabel(@NonNull String positiveLabel) {
        this.positiveLabel = positiveLabel;
    }

    @NonNull
    public String getNegativeLabel() {
        return negativeLabel;
    }

    public void setNegativeLabel(@NonNull String negativeLabel) {
        this.negativeLabel = negativeLabel;
    }

    public Object getTag() {
        return tag;
    }

    public Listener getListener() {
        return listener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Callback interface for calling operations
     */
    public interface Listener {
        /**
         * Both callbacks take an untyped Object, so an implementer must cast the payload to
         * whatever the caller passes.
         */
        void onSuccess(Object payload);

        void onFailure(Object payload);
    }

    public static class Builder {
        @NonNull
        private String title = "";
        @NonNull
        private String subtitle = "";
        @NonNull
        private String positiveLabel = "Yes";
        @NonNull
        private String negativeLabel = "";
        private boolean enabled = true;
        private Object tag;
        private Listener listener;

        /**
         * The title is the only required value; every other field keeps its default unless a
         * setter is chained.
         */
        public Builder(@NonNull String title) {
            this.title = title;
        }

        /**
         * Each setter returns this, so calls can be chained before build().
         */
        public Builder setListener(@NonNull Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setSubtitle(@NonNull String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Can be called repeatedly; each call makes a separate option from the builder's current
         * values.
         */
        public UserOption build() {
            return new UserOption(this);
        }

        /**
         * Set positive label
         *
         * @param positiveLabel label for condition accepted
         * @return this builder
         */
        public Builder setPositiveLabel(@NonNull String positiveLabel) {
            this.positiveLabel = positiveLabel;
            return this;
        }

        /**
         * Set negative label
         *
         * @param negativeLabel label for condition declined
         * @return this builder
         */
        public Builder setNegativeLabel(@NonNull String negativeLabel) {
            this.negativeLabel = negativeLabel;
            return this;
        }
    }
}
