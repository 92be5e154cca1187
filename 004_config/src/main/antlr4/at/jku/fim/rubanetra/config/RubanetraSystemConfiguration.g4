/*
 * Grammar of the system configuration language. A configuration holds up to four
 * sections, in this order: general, protocols, input and output. Each section holds
 * settings of the form  name = value;  or refers to a configuration file of its own.
 * Strings are double-quoted, '#' starts a comment that runs to the end of the line.
 */
grammar RubanetraSystemConfiguration;

system : generalConfig? protocolConfig? inputConfig? outputConfig? EOF ;

generalConfig : 'general' '{' generalSetting* '}' ;

protocolConfig : 'protocols' '{' ( protocolConfigurationFileSetting | protocolSetting )* '}' ;

inputConfig : 'input' '{' ( inputConfigurationFileSetting | inputSetting )* '}' ;

outputConfig : 'output' '{' ( outputConfigurationFileSetting | outputSetting )* '}' ;

generalSetting : droolsBaseModelName | droolsSessionModelName | droolsConfigurationFile ;

droolsBaseModelName : 'droolsBaseModelName' '=' STRING ';' ;

droolsSessionModelName : 'droolsSessionModelName' '=' STRING ';' ;

droolsConfigurationFile : 'droolsConfigurationFile' '=' filePath ';' ;

protocolConfigurationFileSetting : 'configurationFile' '=' filePath ';' ;

// a protocol with the protocols bound on top of it, or the transport-layer mapping strategy
protocolSetting : protocolHeader '{' protocolBinding* '}' | transportLayerMappingSetting ;

protocolHeader : 'protocol' protocolId ( 'ports' portSpecification )? ;

portSpecification : singlePort | portRange | multiplePorts ;

multiplePorts : '[' ( portRange | singlePort ) ( ',' ( portRange | singlePort ) )* ']' ;

portRange : singlePort '-' singlePort ;

protocolBinding : 'bind' protocolId ( 'ports' portSpecification )? ';' ;

transportLayerMappingSetting : 'transportLayerMapping' '=' transportLayerMappingStrategy ';' ;

transportLayerMappingStrategy : 'port' | 'heuristic' | 'none' ;

inputConfigurationFileSetting : 'configurationFile' '=' filePath ';' ;

inputSetting : inputSpecification | bpfFilterString | bpfNetmask | bpfOptimize | sortByFirstTimestamp ;

outputConfigurationFileSetting : 'configurationFile' '=' filePath ';' ;

outputSetting : outputSpecification ;

// read "file" as format;  with 'regex' the path is a pattern of file names
inputSpecification : 'read' filePath regexFlag? 'as' inputFormat ';' ;

inputFormat : ID ;

bpfFilterString : 'bpfFilter' '=' STRING ';' ;

bpfNetmask : 'bpfNetmask' '=' ( ipv4 | ipv6 ) ';' ;

bpfOptimize : 'bpfOptimize' '=' ( 'true' | 'false' ) ';' ;

sortByFirstTimestamp : 'sortByFirstTimestamp' '=' ( 'true' | 'false' ) ';' ;

outputSpecification : 'write' filePath 'as' outputFormat ';' ;

outputFormat : ID ;

regexFlag : 'regex' ;

// hexadecimal groups separated by ':' ('::' for a run of zero groups)
ipv6 : ( INT | HEX | ID )? ( ':' ( INT | HEX | ID )? )+ optIPv6Trailer ;

// an IPv6 address may end in an IPv4 address, as in ::ffff:192.168.0.1
optIPv6Trailer : ipv4? ;

ipv4 : INT '.' INT '.' INT '.' INT ;

protocolId : ID ;

singlePort : INT ;

filePath : STRING ;

STRING : '"' ( ~["\\\r\n] | '\\' . )* '"' ;
ID : [a-zA-Z_] [a-zA-Z0-9_]* ;
HEX : [0-9]+ [a-fA-F] [0-9a-fA-F]* ;
INT : [0-9]+ ;
COMMENT : '#' ~[\r\n]* -> skip ;
WS : [ \t\r\n]+ -> skip ;
