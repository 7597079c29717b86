package com.alnovia.tisbell;

public class YDsetting4Activity extends BaseActivity {
}
