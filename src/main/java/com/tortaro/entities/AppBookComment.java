package com.tortaro.entities;

//json 书城推荐
public class AppBookComment {
}
