package com.selrito.androidtv.entity;

/**
 * 只有 return_code / return_msg 的应答（收藏、删除记录等）。
 */
public class CommonResultData extends CommonEntity {
}
