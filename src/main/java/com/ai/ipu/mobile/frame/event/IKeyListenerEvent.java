/*
 * Declares the back, home and menu key callbacks a WebView host forwards, plus per-key flags
 * recording whether a key's handling is customised.
 */
package com.ai.ipu.mobile.frame.event;

/**
 * webview中事件监听
 * 
 *
 */
public  interface IKeyListenerEvent {

    /**
     * 返回
     */
    public void back();

    /**
     * HOME键
     */
    public void home();

    /**
     * 菜单弹出
     */
    public void menu();

    /**
     * 获取设置各功能键是否自定义
     */
    public boolean getOverloadFlag(Action a);

    /**
     * 设置各功能键是否自定义
     */
    public void setOverloadFlag(Action a, boolean flag);

    /**
     * 功能键枚举
     * 
     * 
     */
    public enum Action {
        /**
         * Each constant carries its own name as a string, returned by getAction.
         */
        back("back"), home("home"), menu("menu");

        private String action;

        private Action(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    };
}
