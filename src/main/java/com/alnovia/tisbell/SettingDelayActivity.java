package com.alnovia.tisbell;

public class SettingDelayActivity extends BaseActivity {
}
