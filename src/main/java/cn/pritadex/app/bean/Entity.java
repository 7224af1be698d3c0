package cn.pritadex.app.bean;

import java.io.Serializable;

/**
 * Base of the beans the API returns; Serializable so they travel in intents.
 */
public class Entity implements Serializable {
    private static final long serialVersionUID = 1L;
}
