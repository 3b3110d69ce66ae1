package com.tormelin;

/**
 * Base of the reader screens that are not text readers (the long-image reader VipImage): a
 * BaseActivity whose page type says which reader it is.
 */
public abstract class ReaderActivity extends BaseActivity {
}
