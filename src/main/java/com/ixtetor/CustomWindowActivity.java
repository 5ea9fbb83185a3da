package com.ixtetor;

/**
 * 带菜单的自定义标题窗口; 使用它的界面没有菜单项, 标题栏与 CustomWindowNoMenuActivity 相同
 */
public class CustomWindowActivity extends CustomWindowNoMenuActivity {
}
