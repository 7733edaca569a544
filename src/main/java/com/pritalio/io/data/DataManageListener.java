package com.pritalio.io.data;

/**
 * <数据管理Adapter事件监听>
 */
public interface DataManageListener {
    //删除了一个施工对象的事件
    void objectDeleted();
}
