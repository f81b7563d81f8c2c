// Stand-in for the Baidu navigation SDK: the listener a route-guide sub-view reports to (the four RG views only hold it).
package com.baidu.navisdk.ui.routeguide.subview;

public interface ISubViewListener {
}
