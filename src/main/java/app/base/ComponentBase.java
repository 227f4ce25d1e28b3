/*
 * Abstract base that joins ParentComponent with ComponentContract; both constructors are empty,
 * and the NetworkUtils argument is not used.
 */
package app.base;

import app.json.ComponentContract;
import app.json.ParentComponent;

import app.util.NetworkUtils;

public abstract class ComponentBase extends ParentComponent implements ComponentContract {
    public ComponentBase() {
    }

    public ComponentBase(NetworkUtils util) {
    }
}
