package com.alnovia.tisbell;

public class SettingDateActivity extends BaseActivity {
}
