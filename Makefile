INC := $(dir $(realpath $(shell which javac)))../include

build/libvifieut.so: stubs/vifieut.c
	javac -d build src/main/java/com/veldedor/util/ViFiUT.java
	gcc -shared -fPIC -I$(INC) -I$(INC)/linux -o $@ $< -lcrypto

test: build/libvifieut.so
	java -ea -Djava.library.path=build -cp build src/test/java/com/veldedor/util/ViFiUTTest.java
