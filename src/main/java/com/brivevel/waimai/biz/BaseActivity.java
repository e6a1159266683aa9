package com.brivevel.waimai.biz;

/**
 * Base of the plain screens. It is a BaseFragmentActivity, so it has the same per-instance task
 * key and no-op HTTP callbacks.
 */
public class BaseActivity extends BaseFragmentActivity {

}
