package net.veldanor.electricity.query;

/**
 * 标注如果有多个地方调用了query方法，
 * 哪一个地方是应答对象
 */
public enum Who {
    /**
     * The value passed in is handed back unchanged to every Callback; Query never branches on it.
     */
    EMAIL_DIALOG_UNBIND, // 对话框解绑的操作
    SET_ALARM_UPDATE, // 设置界面更新email和notify的操作
    SWITCH_DORMITORY,
    DISPLAY_QUERY, // 显示界面的查询操作
    EMAIL_DIALOG_BIND // 对话框绑定的操作
}
