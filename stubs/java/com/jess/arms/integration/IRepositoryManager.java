/* Stand-in for MVPArms (com.jess.arms): where the models get their Retrofit services. */
package com.jess.arms.integration;

public interface IRepositoryManager {
    /** The Retrofit service for {@code service}, built once and then shared. */
    <T> T obtainRetrofitService(Class<T> service);
}
