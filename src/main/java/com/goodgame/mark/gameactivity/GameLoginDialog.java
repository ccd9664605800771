package com.goodgame.mark.gameactivity;

/**
 * 游戏登录框（Sdk 中只作为未使用的字段类型）
 */
public class GameLoginDialog {
}
