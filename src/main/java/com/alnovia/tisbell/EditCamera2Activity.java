package com.alnovia.tisbell;

/**
 * The edit popups' way to AddCameraActivity's screen.
 */
public class EditCamera2Activity extends AddCameraActivity {
}
