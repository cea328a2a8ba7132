/*
 * Plain data holder for a good's id, name and integer price.
 */
package com.talvavia.snakesmash.entity;

public class GoodsInfo {
    public String goods_id;
    public String goods_name;
    public int goods_price;
}
