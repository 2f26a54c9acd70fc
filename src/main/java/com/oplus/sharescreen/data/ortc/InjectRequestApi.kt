/*
 * Works as a function that fetches a RequestApi from Koin each time it is invoked, passing along
 * the qualifier and parameters given at construction.
 */
package com.oplus.sharescreen.data.ortc

import app.network.RequestApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectRequestApi : () -> RequestApi {
  private val thisInject: KoinComponent

  private val qualifier: Qualifier?

  private val parameters: ParametersDefinition?

  public constructor(
    thisInject: KoinComponent,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?,
  ) {
    this.thisInject = thisInject
    this.qualifier = qualifier
    this.parameters = parameters
  }

  /**
   * The lookup uses the component's own scope when it implements KoinScopeComponent, and the root
   * scope of its Koin instance otherwise.
   */
  override fun invoke(): RequestApi =
      (if (thisInject is KoinScopeComponent) thisInject.scope else thisInject.getKoin().scopeRegistry.rootScope).get<RequestApi>(RequestApi::class, qualifier, parameters)
}
