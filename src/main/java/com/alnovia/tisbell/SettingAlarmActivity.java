package com.alnovia.tisbell;

public class SettingAlarmActivity extends BaseActivity {
}
