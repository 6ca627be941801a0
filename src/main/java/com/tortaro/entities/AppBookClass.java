package com.tortaro.entities;

//json 书籍分类
public class AppBookClass {
}
