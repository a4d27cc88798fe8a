// Stand-in for the Facebook SDK's GameRequestContent.
package com.facebook.share.model;

public class GameRequestContent {
    private final String m_message;
    private final String m_title;
    private final Filters m_filters;

    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    private GameRequestContent(String message, String title, Filters filters) {
        m_message = message;
        m_title = title;
        m_filters = filters;
    }

    public String getMessage() {
        return m_message;
    }

    public String getTitle() {
        return m_title;
    }

    public Filters getFilters() {
        return m_filters;
    }

    public static class Builder {
        private String m_message;
        private String m_title;
        private Filters m_filters;

        public Builder setMessage(String message) {
            m_message = message;
            return this;
        }

        public Builder setTitle(String title) {
            m_title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            m_filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(m_message, m_title, m_filters);
        }
    }
}
