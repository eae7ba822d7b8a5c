/*
 * Holds the layout resource and the view ids for a news banner's banner area, title and icon. The
 * nested Builder takes the layout in its constructor and the other ids through chained setters,
 * and build copies them into a new binder.
 */
package com.talralin.ads;

public class NewsViewBinder {
    private int layoutId;
    private int bannerId;
    private int newsTitleId;
    private int newsIconId;

    /**
     * Copies the builder's values, so later changes to the builder do not affect this binder.
     */
    public NewsViewBinder(Builder b) {
        this.layoutId = b.layoutId;
        this.bannerId = b.bannerId;
        this.newsTitleId = b.newsTitleId;
        this.newsIconId = b.newsIconId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getBannerId() {
        return bannerId;
    }

    public int getNewsTitleId() {
        return newsTitleId;
    }

    public int getNewsIconId() {
        return newsIconId;
    }

    /**
     * Ids not set before build keep the int default 0.
     */
    public static class Builder {
        private int layoutId;
        private int bannerId;
        private int newsTitleId;
        private int newsIconId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public NewsViewBinder.Builder setBannerId(int id) {
            bannerId = id;

            return this;
        }

        public NewsViewBinder.Builder setNewsTitleId(int id) {
            newsTitleId = id;

            return this;
        }

        public NewsViewBinder.Builder setNewsIconId(int id) {
            newsIconId = id;

            return this;
        }

        public NewsViewBinder build() {
            return new NewsViewBinder(this);
        }
    }
}
