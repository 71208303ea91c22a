// Stand-in for Alibaba UT's request authentication interface, which no registry serves.
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
}
