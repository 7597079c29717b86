package com.alnovia.tisbell;

public class SettingUserActivity extends BaseActivity {
}
