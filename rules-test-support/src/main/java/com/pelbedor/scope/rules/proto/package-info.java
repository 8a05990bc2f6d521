/**
 * Applies NotInstrument to every class declared in this package.
 */
@NotInstrument
package com.pelbedor.scope.rules.proto;

import com.pelbedor.scope.annotations.NotInstrument;
