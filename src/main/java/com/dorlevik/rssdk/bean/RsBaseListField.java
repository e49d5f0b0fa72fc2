package com.dorlevik.rssdk.bean;

import java.util.List;

/**
 * Response body whose "result" member is a list of beans, read with Gson and a TypeToken, e.g.
 * {@code new TypeToken<RsBaseListField<Item>>(){}.getType()}.
 */
public class RsBaseListField<T> implements RsJsonTag {
    public List<T> result;
}
