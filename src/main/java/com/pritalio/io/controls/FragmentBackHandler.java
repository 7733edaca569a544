package com.pritalio.io.controls;

/**
 * 返回键监听接口
 */
public interface FragmentBackHandler {
    /**
     * 选择 false 则由activity 来处理
     * @return
     */
    boolean onBackPressed();
}
