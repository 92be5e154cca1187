/*
 * Stand-in for the tooltip script that WindowGenerator names on every widget page. Nothing on those
 * pages calls it, so it holds nothing.
 */
