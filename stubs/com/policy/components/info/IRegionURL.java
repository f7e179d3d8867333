// Stand-in for the maker's privacy-policy library (com.policy.components.info.IRegionURL): the project uses it only as a type.
package com.policy.components.info;

/** Per-region address of a policy page, supplied by the host; the project calls no member of it. */
public interface IRegionURL {
}
