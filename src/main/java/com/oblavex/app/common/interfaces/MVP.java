/*
 * Groups view, presenter and model roles: progress display and URL-driven execution.
 */
package com.oblavex.app.common.interfaces;

public interface MVP {
    interface View{
        void showProgress();
        void hideProgress();
    }

    interface Presenter {

    }

    interface Model{
        void execute(String url);
    }
}
