// Stand-in for Cobblemon's client-side ball display.
package com.cobblemon.mod.common.client.battle

class ClientBallDisplay(var currentAspects: Set<String>)
