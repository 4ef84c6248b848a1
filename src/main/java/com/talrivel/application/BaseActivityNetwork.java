package com.talrivel.application;

/**
 * 需要网络的界面的基类
 */
public abstract class BaseActivityNetwork extends BaseActivity {
}
