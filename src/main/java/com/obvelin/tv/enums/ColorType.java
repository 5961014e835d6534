package com.obvelin.tv.enums;

public enum ColorType {
    Dark, Light
}
