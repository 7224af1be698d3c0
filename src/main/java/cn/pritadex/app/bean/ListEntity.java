/*
 * Contract for a serializable holder that exposes a list of Entity items.
 */
package cn.pritadex.app.bean;

import java.io.Serializable;
import java.util.List;

public interface ListEntity<T extends Entity> extends Serializable {
    /**
     * @return 返回正常情况下自定义的 Entity集合
     */
    List<T> getList();
}
