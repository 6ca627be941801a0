package com.tortaro.entities;

//json 排行信息
public class AppBookRankInfo {
}
